package app.device;

public class ModeAwareProcessor extends ModeAwareSession {
	public boolean pendingFreeze;

	/**
	 * Passes the sample size to the short header while sampling is enabled.
	 */
	@Override
	public byte[] buildShortHeader(int lineCount) {
		// The sample size comes from getFftSize and is sent only while sampling is on; otherwise
		// it is reset to 0 so a stale value is never sent.
		if (((ModeConfig) config).modeSettings.isSamplingEnabled()) {
			int sampleSize = ((ModeConfig) config).modeSettings.getFftSize();
			shortHeader.samplingEnabled = true;
			shortHeader.sampleSize = sampleSize;
		} else {
			shortHeader.samplingEnabled = false;
			shortHeader.sampleSize = 0;
		}

		return super.buildShortHeader(lineCount);
	}

	/**
	 * Passes the sample size to the long header while sampling is enabled.
	 */
	@Override
	public byte[] buildLongHeader(int length) {
		if (((ModeConfig) config).modeSettings.isSamplingEnabled()) {
			int sampleSize = ((ModeConfig) config).modeSettings.getFftSize();
			longHeader.samplingEnabled = true;
			longHeader.sampleSize = sampleSize;
		} else {
			longHeader.samplingEnabled = false;
			longHeader.sampleSize = 0;
		}

		return super.buildLongHeader(length);
	}

	/**
	 * Clears a pending freeze and reapplies the current mode, then
	 * reports the pending freeze in bit 0x40 of the third status byte.
	 */
	@Override
	public byte[] buildStatusBytes(int cycleNumber) {
		ModeSettings ms = ((ModeConfig) config).modeSettings;
		// The freeze is cleared and the mode reapplied before the base status is built, so the
		// returned bytes reflect the unfrozen state.
		if (ms.isSupported() && pendingFreeze) {
			pendingFreeze = false;
			((FreezeSettings) ms).setFrozen(false);
			applyMode(currentMode);
		}

		byte[] statBuf = super.buildStatusBytes(cycleNumber);

		if (ms.isSupported()) {
			if (pendingFreeze) {
				// After the clear above, pendingFreeze is false here unless another thread set it
				// in between, so the bit is normally cleared.
				statBuf[2] |= 0x40;
			} else {
				statBuf[2] &= ~0x40;
			}
		}

		return statBuf;
	}
}
