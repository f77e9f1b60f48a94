/*
 * Mutable record for one course entry, pairing its ids and link with progress values that start in
 * a not-attempted, zero-time state.
 */
package org.teldanix.play.item;

public class ImsItem {

    public String title;
    /**
     * resource id
     */
    public String rid;
    /**
     * item/sco id
     */
    public String sid;

    public boolean visible;

    public boolean sco;

    public String href;

    public String status = "not attempted";

    /**
     * All three time fields start as the text 00:00:00, not as numbers.
     */
    public String session = "00:00:00";
    public String uncommit = "00:00:00";
    public String total = "00:00:00";

    /**
     * location, md5 and ocf start empty rather than null.
     */
    public String location = "";

    public int totalNumOfScoPoint = 0;

    public int margin = 0;

    public boolean needExp = false;

    public String md5 = "";
    public String ocf = "";

    /**
     * md5 and ocf are left out of this text.
     */
    @Override
    public String toString() {
        return "ImsItem{" +
                "title='" + title + '\'' +
                ", rid='" + rid + '\'' +
                ", sid='" + sid + '\'' +
                ", visible=" + visible +
                ", sco=" + sco +
                ", href='" + href + '\'' +
                ", status='" + status + '\'' +
                ", session='" + session + '\'' +
                ", uncommit='" + uncommit + '\'' +
                ", total='" + total + '\'' +
                ", location='" + location + '\'' +
                ", totalNumOfScoPoint=" + totalNumOfScoPoint +
                ", margin=" + margin +
                ", needExp=" + needExp +
                '}';
    }
}
