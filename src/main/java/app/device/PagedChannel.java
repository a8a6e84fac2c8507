/*
 * Adds a page number to a CalibrationTable. getCode appends it, and createProfile builds a
 * ProbeStatusParser over a SonarFrameBuffer of params.size lines, starting at the middle line.
 */
package app.device;

public class PagedChannel extends CalibrationTable {
    public int page = 0;

    public PagedChannel() {
    }

    public PagedChannel(String str) {
        super(str);
    }

    @Override
    public ProfileBase createProfile() {
        ProfileBase probeStatusParser = new ProbeStatusParser();
        probeStatusParser.scanner = new SonarFrameBuffer(this.params.size, 0);
        probeStatusParser.config = this;
        probeStatusParser.setLineIndex(this.params.size / 2);
        return probeStatusParser;
    }

    /**
     * Code "ABC" on page 2 gives "ABC_2", so anything keyed by getCode is separate per page.
     */
    @Override
    public String getCode() {
        return this.code + "_" + this.page;
    }

    public void setPage(int i) {
        this.page = i;
    }
}
