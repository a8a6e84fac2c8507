/*
 * Tracks a probe's status over a packet link. onStatus parses incoming status frames into the
 * reported live state, gain, zoom, flag, depth and noise, and notifies the DeviceManager of
 * changes. The control methods only record requested values and set statusPending;
 * buildStatusBytes then turns that request into outgoing 4-byte packets. buildHeader replays flag
 * or gain writes that had to be split in two. Reported and requested values are kept apart, so the
 * getters return what the device last reported, not what was asked for.
 */
package app.device;

import android.os.Message;

public class PacketProbe extends AudioDevice {
	public int reportedZoom;
	public int sendDelay;
	public boolean sending;
	public boolean rtMode;
	public boolean value;
	public boolean anyGain;
	public boolean targetValue;
	public int statusAck;
	public int parsedDepth;
	public boolean statusPending;
	public int reportedGain;
	public boolean lrReverse;
	public int rlReverse;
	public boolean powerPending;
	public int gainPending;
	public int requestedZoom;
	public int noise;

	@Override
	public void onStatus(byte[] buf) {
		boolean oldRtMode = rtMode;
		int oldNoise = noise;
		if (buf.length >= 12) {
			boolean found = false;
			// Scans backwards from the last offset that still leaves 12 bytes, so the newest
			// complete frame wins; a shorter buffer or a missing header leaves every field
			// unchanged.
			for (int i = buf.length - 12; i >= 0; i--) {
				if (buf[i] == -85 && buf[i + 1] == -70) {// 0xAB 0xBA header
					byte[] b = new byte[buf.length - i];
					for (int j = 0; j < b.length; j++) {
						b[j] = buf[j + i];
					}
					buf = b;
					found = true;
					break;
				}
			}
			if (found) {
				if (buf[2] < 0) {
					rtMode = true;
				} else {
					rtMode = false;
				}
				// The low 6 bits map 0..63 onto 30..105 with rounding. For example, raw 21 gives
				// 75 * 21 / 63 = 25, and adding 0.5 still truncates to 25, so the gain is 55.
				reportedGain = 30 + (int) (75 * (float) (buf[4] & 63) / 63.0 + 0.5);
				reportedZoom = buf[5] & 3;
				if (buf[6] != 0) {
					value = true;
				} else {
					value = false;
				}
				parsedDepth = buf[7] & 255;
				noise = buf[3] & 255;
			}
		}
		// Notifications fire only on a change, compared against the values captured before
		// parsing.
		if (oldRtMode != rtMode) {
			DeviceManager manager = this.deviceManager;
			if (manager != null) {
				manager.notifyLive(rtMode);
			}
		}
		if (oldNoise != noise) {
			DeviceManager manager = this.deviceManager;
			if (manager != null) {
				Message message = new Message();
				message.what = 8004;
				message.arg1 = noise;
				manager.dispatchMessage(message);
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return value;
	}

	@Override
	public void decreaseLevel() {
		statusAck = 85;
		// A fresh request copies the reported live state and zoom so that the packet does not
		// change them; if a request is already pending, its values are kept.
		if (!statusPending) {
			sending = rtMode;
			requestedZoom = reportedZoom;
		}
		statusPending = true;
	}

	@Override
	public int getBrightness() {
		return reportedGain;
	}

	@Override
	public void decreaseZoom() {
		if (reportedZoom > 0)
			setMode(reportedZoom - 1);
	}

	@Override
	public void setSending(boolean b) {
		sending = b;
		// Keeps the request pending for 9 packets: buildStatusBytes counts 8 down to 0, and the
		// ninth packet clears statusPending and falls back to rtMode.
		sendDelay = 8;
		if (!statusPending) {
			statusAck = 0;
			requestedZoom = reportedZoom;
			statusPending = true;
		}
	}

	@Override
	public void setFlag(boolean b) {
		if (b != lrReverse) {//不一样，那么就把它改回去
			super.setFlag(b);
			lrReverse = b;
		} else {//一样，那么先反着写入，然后一个包以后再正着写入
			powerPending = true;
			targetValue = b;
			super.setFlag(lrReverse = !b);
		}
	}

	@Override
	public void setLevel2(int gain) {
		if (gain != rlReverse) {
			super.setLevel2(gain);
			rlReverse = gain;
		} else {
			// write a different value first, the requested one follows after the next header
			anyGain = true;
			gainPending = gain;
			// Writing gain + 1 makes the value differ; buildHeader later sends gain, which then
			// differs from rlReverse and so takes the first branch.
			super.setLevel2(rlReverse = gain + 1);
		}
	}

	@Override
	public byte[] buildStatusBytes(int pos) {
		// A null return means there is no packet to send this round.
		if (!statusPending)
			return null;
		if (sendDelay <= 0)
			statusPending = false;
		byte[] buf = {90, -91, 0, 0};
		if (sendDelay > 0) {
			sendDelay--;
		} else {
			sending = rtMode;
		}
		if (sending)
			buf[2] |= 0x80;

		buf[2] |= requestedZoom & 3;
		// Level step codes go in the low 7 bits and are cleared after one packet, so each increase
		// or decrease is sent once even while the request stays pending.
		buf[3] |= statusAck & 0x7f;

		if (statusAck != 0)
			statusAck = 0;
		return buf;
	}

	@Override
	public void toggleLive() {
		setSending(!rtMode);
	}

	@Override
	public void setLevel(int level) {
	}

	@Override
	public int getLevel() {
		// Depth is rounded down to a multiple of 10, so 47 becomes 40.
		return parsedDepth / 10 * 10;
	}

	@Override
	public byte[] buildHeader(int len) {
		byte[] buf = super.buildHeader(len);
		// Pending writes are replayed only once a header has actually been built, so they follow
		// the write made earlier.
		if (buf != null) {
			if (powerPending) {
				setFlag(targetValue);
				powerPending = false;
			}
			if (anyGain) {
				setLevel2(gainPending);
				anyGain = false;
			}
		}
		return buf;
	}

	@Override
	public void setMode(int mode) {
		// A zoom outside 0..3 is ignored, because the packet keeps only 2 bits for it.
		if (mode >= 0 && mode <= 3) {
			requestedZoom = mode;
			if (!statusPending) {
				sending = rtMode;
				statusAck = 0;
			}
			statusPending = true;
		}
	}

	@Override
	public boolean isLive() {
		return rtMode;
	}

	@Override
	public void increaseZoom() {
		if (reportedZoom < 3)
			setMode(reportedZoom + 1);
	}

	@Override
	public void increaseLevel() {
		statusAck = 90;
		if (!statusPending) {
			sending = rtMode;
			requestedZoom = reportedZoom;
		}
		statusPending = true;
	}

	@Override
	public boolean isHolding() {
		// The probe also counts as holding while a request to stop sending is still counting down
		// its delay.
		return !rtMode || (!sending && sendDelay > 0);
	}

	@Override
	public int getMode() {
		return reportedZoom;
	}

}
