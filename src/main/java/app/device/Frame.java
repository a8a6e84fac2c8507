/*
 * Turns a stored record into a Frame. fromSource returns the record itself when it already reports
 * pause support. Otherwise, only for a record that supports no seek and is neither muted nor busy,
 * it builds a new Frame (an AlwaysAcceptFilter when the state is valid), copies five fields
 * across, and appends one line of the record's data to the shared FrameHistory instance. Any other
 * record gives null, so callers must check the result.
 */
package app.device;

import java.util.ArrayList;
import java.util.Date;

public class Frame extends StoredRecord
{
    public boolean supportsPause()
    {
        return true;
    }

    public static Frame fromSource(StoredRecord sourceRecord, int lineIndex)
    {
        if (sourceRecord.supportsPause())
        {
            // Precondition: any record reporting supportsPause() must be a Frame, or this cast
            // throws ClassCastException.
            return (Frame)sourceRecord;
        }
        else
        {
            if (!sourceRecord.supportsSeek() && !sourceRecord.isMuted() && !sourceRecord.isBusy())
            {
            	Frame result;
            	
                if (!sourceRecord.hasValidState())
                {
                	result = new Frame();
                }
                else
                {
                	result = new AlwaysAcceptFilter();
                }

                result.timestamp = sourceRecord.timestamp;
                result.state = sourceRecord.state;
                // The data reference is assigned, not copied, so the new frame and its source
                // share one array.
                result.data = sourceRecord.data;
                result.mode = sourceRecord.mode;
                result.level = sourceRecord.level;

                FrameHistory history = FrameHistory.instance;

                // Clamps to 0..size-1: with size 160, -3 becomes 0 and 200 becomes 159.
                if (lineIndex < 0)
                {
                    lineIndex = 0;
                }
                else if (lineIndex >= sourceRecord.state.params.size - 1)
                {
                    lineIndex = sourceRecord.state.params.size - 1;
                }

                int byteCount = sourceRecord.state.params.period;
                byte[] buffer = new byte[byteCount];
                System.arraycopy(sourceRecord.data, lineIndex * byteCount, buffer, 0, byteCount);
                history.entries.add(new FrameData(buffer, lineIndex, sourceRecord.timestamp));
                // Keep at most 100 frames of history.
                if (history.entries.size() > 100) {
                    history.entries.remove(0);
                }

                ArrayList recent = new ArrayList<>();

                for (int i = 0; i < history.entries.size(); ++i)
                {
                    recent.add(history.entries.get(i));
                    if (recent.size() > 100) {
                        recent.remove(0);
                    }
                }

                return result;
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
