/*
 * Pairs an Sx7caProfile primary with a WlpProfile secondary under code "WXP" when the description
 * starts with "SX-7C ", then selects mode 0.
 */
package app.device;

public class Sx7cDevice extends ChannelScanner {
    @Override
    public boolean isWide() {
        return true;
    }

    public Sx7cDevice(String str) {
        super(str);
        if (!str.startsWith("SX-7C ")) {
            return;
        }
        setCode("WXP");
        int indexOf = this.description.indexOf(" ");
        // "SX-7C x" gives "SX-7CA x" and "SX-7CB x"; both names keep the full prefix.
        String nameA = str.substring(0, indexOf) + "A" + str.substring(indexOf);
        String nameB = str.substring(0, indexOf) + "B" + str.substring(indexOf);
        this.primary = new Sx7caProfile(nameA);
        this.secondary = new WlpProfile(nameB);
        setMode(0);
    }
}
