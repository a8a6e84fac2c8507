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
        // The channel codes are built by inserting A or B before the first space, e.g. "SX-7C x"
        // becomes "SX-7CA x" and "SX-7CB x".
        int indexOf = this.description.indexOf(" ");
        String str2 = str.substring(0, indexOf) + "A" + str.substring(indexOf);
        String str3 = str.substring(0, indexOf) + "B" + str.substring(indexOf);
        this.primary = new SxProfile2(str2);
        this.secondary = new WlpProfile(str3);
        // Mode is set only after both channels exist.
        setMode(0);
    }
}
