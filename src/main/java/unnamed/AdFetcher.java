/*
 * Fetches ads over HTTP on its own thread and reports everything back through the AdManager given
 * to the constructor. run posts the constructor's ids plus the manager's encoded impressions,
 * reads the whole reply into one string and passes it to handleResponse. handleResponse splits the
 * reply into key=value lines and hands each recognised value to the same manager, using the static
 * split and parseIntOrZero helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AdFetcher extends Thread
{
    private int publisherId;
    private int channelId;
    private String userAgent;
    private String userId;
    private AdManager callback;

    public AdFetcher(int publisherId, int channelId, String userAgent, String userId, AdManager callback)
    {
        this.publisherId = publisherId;
        this.channelId = channelId;
        this.userAgent = userAgent;
        this.userId = userId;
        this.callback = callback;
    }

    public final void run()
    {
        HttpConnection connection = null;
        DataInputStream is = null;
        OutputStream os = null;
        // Stays empty if the request fails before any byte is read; handleResponse then gets a
        // single empty line, matches no key and changes nothing.
        String res = "";

        try
        {
            connection = (HttpConnection) Connector.open("http://ad.getjar.com/export/");

            String data = "version=1.2&publisherID=" + this.publisherId +
                    "&channelID=" + this.channelId +
                    "&userAgent=" + this.userAgent +
                    "&userID=" + this.userId +
                    "&impressions=" + this.callback.encodeImpressions();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(data.length()));

            os = connection.openOutputStream();
            os.write(data.getBytes());

            is = new DataInputStream(connection.openInputStream());

            int ch;
            // Each byte becomes one char with no character decoding, until read returns -1 at end
            // of stream.
            while ((ch = is.read()) != -1)
            {
                res += (char) ch;
            }
            // Impressions are cleared once the server has answered; after a connection error they
            // stay for the next fetch.
            this.callback.clearImpressions();

        } catch (Exception e)
        {
            this.callback.setStatusText("Connection error");
        } finally
        {
            try
            {
                if (connection != null)
                    connection.close();
            } catch (Exception e1)
            {
            }
            try
            {
                if (is != null)
                    is.close();
            } catch (Exception e2)
            {
            }
            try
            {
                if (os != null)
                    os.close();
            } catch (Exception e3)
            {
            }
        }
        // Runs after the finally block on both paths, so part of a reply read before an exception
        // is still parsed.
        this.handleResponse(res);
    }

    /**
     * Lines are compared exactly as split on \n, with nothing trimmed. A no publisher line stops
     * parsing at once: lines before it have already taken effect and lines after it are skipped.
     * Other lines are cut at the first = only, so a value may itself contain =.
     */
    private void handleResponse(String str)
    {
        String[] lines = split(str, "\n", 0);

        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i].equals("no publisher"))
            {
                this.callback.setStatusText("Developer id " + this.publisherId + " is not registered");

                return;
            }

            String[] parts = split(lines[i], "=", 2);

            if (parts[0].equals("userID"))
            {
                this.callback.saveCachedParams(parts[1]);
            } else if (parts[0].equals("link"))
            {
                this.callback.adUrl = parts[1];

            } else if (parts[0].equals("ad"))
            {
                // For example, 7__a__b__9 gives 7, a, b and 9; the limit of 4 leaves any further
                // __ inside the fourth piece.
                String[] subParts = split(parts[1], "__", 4);
                try
                {
                    int adNumber = this.parseIntOrZero(subParts[0]);
                    // the fourth field is only checked; a missing or malformed one drops the ad
                    parseIntOrZero(subParts[3]);
                    this.callback.addAd(new Ad(adNumber, subParts[1], subParts[2]));
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Cuts original at each separator from the left. A limit of 0 means no cap; otherwise at most
     * limit pieces are made and the last keeps the rest unsplit. There is always at least one
     * element: split("a=b=c", "=", 2) gives a and b=c, an empty string gives one empty string, and
     * a trailing separator gives a final empty piece.
     */
    public static String[] split(String original, String separator, int limit)
    {
        Vector nodes = new Vector();

        int index = original.indexOf(separator);
        int i = 0;
        while (index >= 0 && (limit == 0 || i < limit - 1))
        {
            i++;
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }

        nodes.addElement(original);

        String[] result = new String[nodes.size()];

        if (nodes.size() > 0)
        {
            for (int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = (String) nodes.elementAt(loop);
            }
        }

        return result;
    }

    /**
     * The value comes from Integer.parseInt; handleResponse relies on its own catch to drop ads
     * whose number fields do not parse.
     */
    public static int parseIntOrZero(final String str)
    {
        int result = 0;
        try
        {
            result = Integer.parseInt(str);
        } catch (ArithmeticException e)
        {
        }
        return result;
    }

}
