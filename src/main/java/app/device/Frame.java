package app.device;

import java.util.ArrayList;
import java.util.Date;

public class Frame extends StoredRecord
{
    public boolean supportsPause()
    {
        return true;
    }

    /**
     * Returns the source unchanged if it already supports pausing. Otherwise returns null when it
     * is seekable, muted or busy.
     */
    public static Frame fromSource(StoredRecord sonarBuffer, int frameCount)
    {
        if (sonarBuffer.supportsPause())
        {
            return (Frame)sonarBuffer;
        }
        else
        {
            if (!sonarBuffer.supportsSeek() && !sonarBuffer.isMuted() && !sonarBuffer.isBusy())
            {
            	Frame image1;
            	
                if (!sonarBuffer.hasValidState())
                {
                	image1 = new Frame();
                }
                else
                {
                	image1 = new AlwaysAcceptFilter();
                }

                image1.timestamp = sonarBuffer.timestamp;
                image1.state = sonarBuffer.state;
                image1.data = sonarBuffer.data;
                image1.mode = sonarBuffer.mode;
                image1.level = sonarBuffer.level;

                ListenerRegistry history = ListenerRegistry.instance;

                // Limits the index to 0..size-1, so the copy below stays inside data. For example,
                // with size 160 and period 512, index 159 copies from byte 81408.
                if (frameCount < 0)
                {
                    frameCount = 0;
                }
                else if (frameCount >= sonarBuffer.state.params.size - 1)
                {
                    frameCount = sonarBuffer.state.params.size - 1;
                }

                int byteCount = sonarBuffer.state.params.period;
                byte[] buffer = new byte[byteCount];
                System.arraycopy(sonarBuffer.data, frameCount * byteCount, buffer, 0, byteCount);
                // History lives in a shared singleton, so every call adds to the same list. The
                // oldest entry is dropped when it passes 100.
                history.listeners.add(new FrameData(buffer, frameCount, sonarBuffer.timestamp));
                // Keep at most 100 frames of history.
                if (history.listeners.size() > 100) {
                    history.listeners.remove(0);
                }

                ArrayList profiles = new ArrayList<>();

                for (int i = 0; i < history.listeners.size(); ++i)
                {
                    profiles.add((FrameData) history.listeners.get(i));
                    // History is already limited to 100, so this inner limit only guards against
                    // lists that have grown larger.
                    if (profiles.size() > 100) {
                        profiles.remove(0);
                    }
                }

                // The returned frame shares the source's data array rather than copying it.
                return image1;
            }

            return null;
        }
    }

    public static class FrameData
    {
        public FrameData(byte[] data, int index, Date date)
        {
        }
    }
}
