package app.device;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable record holding a timestamp, mode, level, raw data and the SonarParams in use.
 */
public class StoredRecord implements Serializable {
    public Date timestamp;
    public int mode;
    public int level;
    public byte[] data;
    public SonarParams state;
    
    public StoredRecord() {
    }

	public boolean supportsPause() {
		return false;
	}

	public boolean supportsSeek() {
		return false;
	}

	public boolean hasValidState() {
		// A null state counts as invalid; otherwise the result depends on state.isLowRate().
		return state != null && state.isLowRate();
	}

	public boolean isMuted() {
		return false;
	}

	public boolean isBusy() {
		return false;
	}
}
