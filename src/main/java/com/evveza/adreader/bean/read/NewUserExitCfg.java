/*
 * Holds a three-level configuration and carries it between Android components as a Parcelable. The
 * top record has scheduling fields and a list of ListBeanX entries. Each ListBeanX has start and
 * end minute values, a count and a list of ListBean book records. Each level writes its fields in
 * writeToParcel and reads them back in its Parcel constructor in the same order. Each nests the
 * level below with writeTypedList and createTypedArrayList through that level's CREATOR. Each of
 * the three classes declares only a protected constructor that reads from a parcel.
 */
package com.evveza.adreader.bean.read;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NewUserExitCfg implements Parcelable {

    private int id;
    private String name;
    private int platId;
    private String appId;
    /**
     * All channel ids sit in one string here, not a list. The setter can assign it without this.
     * because the capital C keeps the field name distinct from the lowercase parameter.
     */
    private String ChannelIds;
    private String version;
    private String classifySeconds;
    private String startTime;
    private String endTime;
    private int days;
    private int status;
    private List<ListBeanX> list;
    private int counts = 4;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcels carry no field names,
     * so adding, removing or reordering a field on only one side shifts every later read. Strings
     * may come back null if null was written.
     */
    protected NewUserExitCfg(Parcel in) {
        id = in.readInt();
        name = in.readString();
        platId = in.readInt();
        appId = in.readString();
        ChannelIds = in.readString();
        version = in.readString();
        classifySeconds = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        days = in.readInt();
        status = in.readInt();
        // When the writer stored a null list, createTypedArrayList returns null. Otherwise it
        // builds each element through ListBeanX.CREATOR.
        list = in.createTypedArrayList(ListBeanX.CREATOR);
        // counts is read last because writeToParcel writes it after the list.
        counts = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, for
     * example from an Intent extra or a Bundle. Renaming it or making it non-static breaks
     * unparcelling.
     */
    public static final Creator<NewUserExitCfg> CREATOR = new Creator<NewUserExitCfg>() {
        @Override
        public NewUserExitCfg createFromParcel(Parcel in) {
            return new NewUserExitCfg(in);
        }

        @Override
        public NewUserExitCfg[] newArray(int size) {
            return new NewUserExitCfg[size];
        }
    };

    public String getAppId() {
        return appId;
    }

    public String getChannelIds() {
        return ChannelIds;
    }

    public String getClassifySeconds() {
        return classifySeconds;
    }

    public int getCounts() {
        return counts;
    }

    public int getDays() {
        return days;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public List<ListBeanX> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getPlatId() {
        return platId;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelIds(String channelIds) {
        ChannelIds = channelIds;
    }

    public void setClassifySeconds(String classifySeconds) {
        this.classifySeconds = classifySeconds;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setList(List<ListBeanX> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(platId);
        dest.writeString(appId);
        dest.writeString(ChannelIds);
        dest.writeString(version);
        dest.writeString(classifySeconds);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(days);
        dest.writeInt(status);
        // The list goes before counts, matching the read order in the constructor.
        dest.writeTypedList(list);
        dest.writeInt(counts);
    }


    /**
     * One entry of the outer list, parcelled the same way as the outer class. Its own list holds
     * the book records for this entry.
     */
    public static class ListBeanX implements Parcelable {

        private int startMin;
        private int endMin;
        private List<ListBean> list;
        private int counts;

        /**
         * Reads counts before list, the order writeToParcel uses, even though the fields are
         * declared the other way round. The two methods must change together.
         */
        protected ListBeanX(Parcel in) {
            startMin = in.readInt();
            endMin = in.readInt();
            counts = in.readInt();
            list = in.createTypedArrayList(ListBean.CREATOR);
        }

        /**
         * The parent's createTypedArrayList call uses this to rebuild each entry.
         */
        public static final Creator<ListBeanX> CREATOR = new Creator<ListBeanX>() {
            @Override
            public ListBeanX createFromParcel(Parcel in) {
                return new ListBeanX(in);
            }

            @Override
            public ListBeanX[] newArray(int size) {
                return new ListBeanX[size];
            }
        };

        public int getCounts() {
            return counts;
        }

        public int getEndMin() {
            return endMin;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getStartMin() {
            return startMin;
        }


        public void setCounts(int counts) {
            this.counts = counts;
        }

        public void setEndMin(int endMin) {
            this.endMin = endMin;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setStartMin(int startMin) {
            this.startMin = startMin;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(startMin);
            dest.writeInt(endMin);
            dest.writeInt(counts);
            dest.writeTypedList(list);
        }

        public static class ListBean implements Parcelable {

            private int bookId;
            private String jumpUrl;
            private String imageUrl;
            private String bookName;
            private String bookIntro;
            private String classify;
            private String tags;
            private int type;
            private int actId;
            private int style;
            private String copyrightName;
            private String authorName;
            private int source;
            private String firstChapterId;

            /**
             * Reads fourteen values in the order writeToParcel writes them, switching between int
             * and string reads as each field's type requires. Swapping an int read for a string
             * read misaligns every value after it.
             */
            protected ListBean(Parcel in) {
                bookId = in.readInt();
                jumpUrl = in.readString();
                imageUrl = in.readString();
                bookName = in.readString();
                bookIntro = in.readString();
                classify = in.readString();
                tags = in.readString();
                type = in.readInt();
                actId = in.readInt();
                style = in.readInt();
                copyrightName = in.readString();
                authorName = in.readString();
                source = in.readInt();
                firstChapterId = in.readString();
            }

            /**
             * ListBeanX's createTypedArrayList call uses this to rebuild its book list.
             */
            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel in) {
                    return new ListBean(in);
                }

                @Override
                public ListBean[] newArray(int size) {
                    return new ListBean[size];
                }
            };

            public int getActId() {
                return actId;
            }

            public String getAuthorName() {
                return authorName;
            }

            public int getBookId() {
                return bookId;
            }

            public String getBookIntro() {
                return bookIntro;
            }

            public String getBookName() {
                return bookName;
            }

            public String getClassify() {
                return classify;
            }

            public String getCopyrightName() {
                return copyrightName;
            }

            public String getFirstChapterId() {
                return firstChapterId;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public int getSource() {
                return source;
            }

            public int getStyle() {
                return style;
            }

            public String getTags() {
                return tags;
            }

            public int getType() {
                return type;
            }


            public void setActId(int actId) {
                this.actId = actId;
            }

            public void setAuthorName(String authorName) {
                this.authorName = authorName;
            }

            public void setBookId(int bookId) {
                this.bookId = bookId;
            }

            public void setBookIntro(String bookIntro) {
                this.bookIntro = bookIntro;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            public void setClassify(String classify) {
                this.classify = classify;
            }

            public void setCopyrightName(String copyrightName) {
                this.copyrightName = copyrightName;
            }

            public void setFirstChapterId(String firstChapterId) {
                this.firstChapterId = firstChapterId;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public void setSource(int source) {
                this.source = source;
            }

            public void setStyle(int style) {
                this.style = style;
            }

            public void setTags(String tags) {
                this.tags = tags;
            }

            public void setType(int type) {
                this.type = type;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(bookId);
                dest.writeString(jumpUrl);
                dest.writeString(imageUrl);
                dest.writeString(bookName);
                dest.writeString(bookIntro);
                dest.writeString(classify);
                dest.writeString(tags);
                dest.writeInt(type);
                dest.writeInt(actId);
                dest.writeInt(style);
                dest.writeString(copyrightName);
                dest.writeString(authorName);
                dest.writeInt(source);
                dest.writeString(firstChapterId);
            }
        }
    }
}
