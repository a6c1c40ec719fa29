/*
 * Checks that a NewUserExitCfg parsed from server JSON comes through a Parcel round trip
 * unchanged, including its nested list.
 */
package com.evveza.adreader.bean.read;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewUserExitCfgTest {

    @Test
    public void serverConfigSurvivesTheParcelThatCarriesItToTheReader() {
        // The JSON key "ChannelIds" has an upper-case C; the assertion on getChannelIds shows that
        // the model maps it.
        String json = "{\"id\":7,\"name\":\"exit\",\"ChannelIds\":\"c1,c2\",\"days\":3,\"status\":1,\"counts\":2,"
                + "\"list\":[{\"startMin\":5,\"endMin\":30,\"counts\":1,\"list\":[]}]}";
        NewUserExitCfg cfg = new Gson().fromJson(json, NewUserExitCfg.class);

        Parcel parcel = Parcel.obtain();
        cfg.writeToParcel(parcel, 0);
        // Writing moves the position to the end; it must be reset to 0, or createFromParcel would
        // read past the written data.
        parcel.setDataPosition(0);
        NewUserExitCfg back = NewUserExitCfg.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the object has been read back from it.
        parcel.recycle();

        assertEquals(7, back.getId());
        assertEquals("c1,c2", back.getChannelIds());
        assertEquals(3, back.getDays());
        assertEquals(2, back.getCounts());
        // The nested list fields are checked too, to show that the inner entries are written and
        // read along with the outer fields.
        assertEquals(30, back.getList().get(0).getEndMin());
        assertEquals(1, back.getList().get(0).getCounts());
    }
}
