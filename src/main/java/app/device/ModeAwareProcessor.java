package app.device;

public class ModeAwareProcessor extends ModeAwareSession {
	public boolean pendingFreeze;

	/**
	 * Passes the sample size to the short header while sampling is enabled.
	 */
	@Override
	public byte[] buildShortCommand(int lineCount) {
		// The sample size comes from getLineCount and is sent only while sampling is on; otherwise
		// it is reset to 0 so a stale value is never sent.
		if (((ChannelScanner) config).activeHead.isWide()) {
			int sampleSize = ((ChannelScanner) config).activeHead.getLineCount();
			shortSettings.mirrored = true;
			shortSettings.totalRows = sampleSize;
		} else {
			shortSettings.mirrored = false;
			shortSettings.totalRows = 0;
		}

		return super.buildShortCommand(lineCount);
	}

	/**
	 * Passes the sample size to the long header while sampling is enabled.
	 */
	@Override
	public byte[] buildLongCommand(int length) {
		if (((ChannelScanner) config).activeHead.isWide()) {
			int sampleSize = ((ChannelScanner) config).activeHead.getLineCount();
			longSettings.mirrored = true;
			longSettings.beamCount = sampleSize;
		} else {
			longSettings.mirrored = false;
			longSettings.beamCount = 0;
		}

		return super.buildLongCommand(length);
	}

	/**
	 * Clears a pending freeze and reapplies the current mode, then
	 * reports the pending freeze in bit 0x40 of the third status byte.
	 */
	@Override
	public byte[] buildStatusBytes(int cycleNumber) {
		SonarParams ms = ((ChannelScanner) config).activeHead;
		// The freeze is cleared and the mode reapplied before the base status is built, so the
		// returned bytes reflect the unfrozen state.
		if (ms.isSupported() && pendingFreeze) {
			pendingFreeze = false;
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
