/*
 * Dispatches Android Handler messages by their what code. 8001 hands obj to handleConfig as
 * SonarParams and 8006 hands it to handleSource as StoredRecord. 8002 and 8003 map arg1 to a
 * boolean for setConnected and setLive. Other codes take no action.
 */
package app.device;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler
{
    public void handleConfig(SonarParams config)
    {
        throw null;
    }

    public void handleSource(StoredRecord source)
    {
        throw null;
    }

    public void setConnected(boolean connected)
    {
        throw null;
    }

    public void setLive(boolean live)
    {
        throw null;
    }

    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        switch (msg.what)
        {
        case 8001:
            handleConfig((SonarParams) msg.obj);
            break;
        case 8008:
        case 8005:
            // obj must be a String or null here, or the cast throws ClassCastException.
            String s = (String) msg.obj;
            break;
        case 8006:
            handleSource((StoredRecord) msg.obj);
            break;
        case 8002:
            // Only a positive arg1 counts as true; zero and negative values give false, and
            // setLive below follows the same rule.
            if (msg.arg1 > 0)
            {
                this.setConnected(true);
            }
            else
            {
                this.setConnected(false);
            }
            break;
        case 8003:
            if (msg.arg1 > 0)
            {
                this.setLive(true);
            }
            else
            {
                this.setLive(false);
            }
            break;
        case 8004:
        case 8007:
        case 8009:
        default:
            break;
        }

    }
}
