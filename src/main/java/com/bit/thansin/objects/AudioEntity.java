/*
 * Carries one audio item's catalogue, purchase, rental and local download data as public mutable
 * fields that callers read and write directly, with no accessors. Numeric status values are plain
 * ints whose meaning the class does not define; strings such as price, fileSize and duration are
 * kept as text, not parsed. Only sample, downloaded, downloading and buy get explicit initial
 * values, all 0, which is already Java's default for int fields.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

/**
 * The serial warning is suppressed instead of declaring serialVersionUID, so the JVM computes the
 * ID from the class structure and any field change breaks reading objects serialized earlier.
 */
@SuppressWarnings("serial")
public class AudioEntity implements Serializable {
    public String idx, subCateId, audioUniqIdx, thumb, photo, audioTitle, author;
    public float rating;
    public float rateCount;
    public String summary;
    public int sample = 0;
    public String prefixCode;
    public int rent, sale;
    public String fileSize, price, duration;
    public int isPromotion;
    public String sampleLink;
    public int language, audioType, isBuy, isRent, fontsId, operatorType;
    public String date;
    /**
     * Held as long values, unlike the string date field, so they can be compared numerically.
     */
    public long startDate, endDate;
    public int activeRent;
    public int downloaded = 0, downloading = 0, buy = 0;
    public int isRestore, canPlay;

    public int active;
    public String albumName, artist, genre, trackNo, writer, albumPrice, type, fileName;

    /**
     * Lists every field in declaration order with snake_case labels; floats and longs print in
     * Java's default numeric form.
     */
    @Override
    public String toString() {
        return "AudioEntity{" +
                "idx='" + idx + '\'' +
                ", sub_cate_id='" + subCateId + '\'' +
                ", audio_uniq_idx='" + audioUniqIdx + '\'' +
                ", thumb='" + thumb + '\'' +
                ", photo='" + photo + '\'' +
                ", audio_title='" + audioTitle + '\'' +
                ", author='" + author + '\'' +
                ", rating=" + rating +
                ", rateCount=" + rateCount +
                ", summary='" + summary + '\'' +
                ", sample=" + sample +
                ", prefix_code='" + prefixCode + '\'' +
                ", rent=" + rent +
                ", sale=" + sale +
                ", file_size='" + fileSize + '\'' +
                ", price='" + price + '\'' +
                ", duration='" + duration + '\'' +
                ", isPromotion=" + isPromotion +
                ", sampleLink='" + sampleLink + '\'' +
                ", language=" + language +
                ", audio_type=" + audioType +
                ", is_buy=" + isBuy +
                ", is_rent=" + isRent +
                ", fonts_id=" + fontsId +
                ", operator_type=" + operatorType +
                ", date='" + date + '\'' +
                ", start_date=" + startDate +
                ", end_date=" + endDate +
                ", active_rent=" + activeRent +
                ", downloaded=" + downloaded +
                ", downloading=" + downloading +
                ", buy=" + buy +
                ", active=" + active +
                ", album_name='" + albumName + '\'' +
                ", artist='" + artist + '\'' +
                ", genre='" + genre + '\'' +
                ", track_no='" + trackNo + '\'' +
                ", writer='" + writer + '\'' +
                ", album_price='" + albumPrice + '\'' +
                ", type='" + type + '\'' +
                ", file_name='" + fileName + '\'' +
                '}';
    }
}
