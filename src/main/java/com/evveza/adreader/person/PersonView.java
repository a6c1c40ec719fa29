/*
 * Person screen contract: gets parsed profile data, or an error code and message, from its
 * presenter.
 */
package com.evveza.adreader.person;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.person.model.PersonData;

public interface PersonView extends BaseView<PersonPresenter> {
    void showPersonInfo(PersonData data);
    void loadError(int code, String msg);

}
