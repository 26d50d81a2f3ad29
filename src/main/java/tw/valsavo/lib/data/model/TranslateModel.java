/*
 * Holds one translation entry (key, language code, text, update time) and converts it to
 * ContentValues for a database row, to a Parcel for passing between Android components, and to a
 * readable string. The four-argument constructor fills a zero timestamp with the current time, and
 * equals compares entries by their three text fields.
 */
package tw.valsavo.lib.data.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 多語言翻譯資料的物件
 *
 */
public class TranslateModel implements Parcelable {

    // 多語言的 keyword (或可稱為 key )
    public String keyword;
    // 多語言的指定語言代碼
    public String lang;
    // 多語言的翻譯文字內容
    public String value;
    // 最後一次更新的時間
    public long updateTimestamp;

    public TranslateModel() {
        super();
    }

    public TranslateModel(String keyword, String lang, String value) {
        this.keyword = keyword;
        this.lang = lang;
        this.value = value;
        this.updateTimestamp = updateTimestamp;
    }

    /**
     * Treats 0 as unset: passing 0 stores System.currentTimeMillis() at construction, and any
     * other value, negative included, is kept as given.
     */
    public TranslateModel(String keyword, String lang, String value, long updateTimestamp) {
        this.keyword = keyword;
        this.lang = lang;
        this.value = value;
        this.updateTimestamp = (updateTimestamp == 0) ? System.currentTimeMillis() : updateTimestamp;
    }

    /**
     * Maps fields to column names: keyword goes under id and lang under locale, and the capacity
     * of 4 matches the four puts.
     */
    public ContentValues toValues() {
        ContentValues contentValues = new ContentValues(4);
        contentValues.put("id", keyword);
        contentValues.put("locale", lang);
        contentValues.put("value", value);
        contentValues.put("update_timestamp", updateTimestamp);
        return contentValues;
    }

    @Override
    public String toString() {
        return "TranslateModel{" +
                "keyword='" + keyword + '\'' +
                ", lang='" + lang + '\'' +
                ", value='" + value + '\'' +
                ", updateTimestamp='" + updateTimestamp + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four fields in the order the Parcel constructor below reads them, so adding or
     * reordering a field means changing both sides together, or values shift into the wrong
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.keyword);
        dest.writeString(this.lang);
        dest.writeString(this.value);
        dest.writeLong(this.updateTimestamp);
    }

    protected TranslateModel(Parcel in) {
        this.keyword = in.readString();
        this.lang = in.readString();
        this.value = in.readString();
        this.updateTimestamp = in.readLong();
    }

    public static final Creator<TranslateModel> CREATOR = new Creator<TranslateModel>() {
        @Override
        public TranslateModel createFromParcel(Parcel source) {
            return new TranslateModel(source);
        }

        @Override
        public TranslateModel[] newArray(int size) {
            return new TranslateModel[size];
        }
    };


    /**
     * Overloads rather than overrides Object.equals, so only calls typed with TranslateModel reach
     * it. The timestamp is ignored, and any null text field in the argument gives false even when
     * the matching field here is also null.
     */
    public boolean equals(TranslateModel comingTranslateModel) {
        if (comingTranslateModel.keyword == null) {
            return false;
        }
        if (comingTranslateModel.lang == null) {
            return false;
        }
        if (comingTranslateModel.value == null) {
            return false;
        }
        if (!comingTranslateModel.keyword.equals(keyword)) {
            return false;
        }
        if (!comingTranslateModel.lang.equals(lang)) {
            return false;
        }
        if (!comingTranslateModel.value.equals(value)) {
            return false;
        }
        return true;
    }

}
