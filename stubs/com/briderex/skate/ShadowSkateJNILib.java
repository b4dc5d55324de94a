// Stand-in for the native engine library "Skate" (a whole game engine, not rebuilt here): a Robolectric
// shadow of SkateJNILib, named in robolectric.properties. It replaces the static block that loads the
// library and the natives the Java code calls, and keeps a log of the calls that carry input or results.
package com.briderex.skate;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(SkateJNILib.class)
public class ShadowSkateJNILib
{
    private static final int SAMPLE_RATE = 22050;
    private static final int BYTES_PER_SAMPLE = 2;

    /** The calls received, as "name(arg,arg,...)", oldest first. */
    public static final List<String> calls = new ArrayList<String>();
    public static int steps;
    public static int stars;

    public static void reset()
    {
        synchronized (calls)
        {
            calls.clear();
        }
        steps = 0;
        stars = 0;
    }

    /** The logged calls that start with the given name. */
    public static List<String> callsTo(String name)
    {
        List<String> found = new ArrayList<String>();
        synchronized (calls)
        {
            for (String call : calls)
            {
                if (call.startsWith(name + "("))
                    found.add(call);
            }
        }
        return found;
    }

    private static void log(String name, Object... args)
    {
        String call = Arrays.toString(args);
        synchronized (calls)
        {
            calls.add(name + "(" + call.substring(1, call.length() - 1).replace(", ", ",") + ")");
        }
    }

    @Implementation
    protected static void __staticInitializer__()
    {
        // there is no native library to load
    }

    @Implementation
    protected static void init(Activity activity, int width, int height, boolean verboseLogging, String filename, String filenameObbExpansion, String email, String albumName, long file_size, long file_size_obb_expansion)
    {
        log("init", width, height, verboseLogging, filename, filenameObbExpansion, email, albumName, file_size, file_size_obb_expansion);
    }

    @Implementation
    protected static void reinit(Activity activity, int width, int height)
    {
        log("reinit", width, height);
    }

    @Implementation
    protected static void resize(int width, int height)
    {
        log("resize", width, height);
    }

    @Implementation
    protected static void step()
    {
        steps++;
    }

    @Implementation
    protected static void touch(int type, int id, float x, float y, boolean multiTouchEnabled)
    {
        log("touch", type, id, x, y, multiTouchEnabled);
    }

    @Implementation
    protected static void tilt(float x, float y, float z)
    {
        log("tilt", x, y, z);
    }

    @Implementation
    protected static void selectMenuElement(String elementName)
    {
        log("selectMenuElement", elementName);
    }

    @Implementation
    protected static void loadComplete(int fileSize, boolean success)
    {
        log("loadComplete", fileSize, success);
    }

    @Implementation
    protected static void saveComplete(int fileSize, boolean success)
    {
        log("saveComplete", fileSize, success);
    }

    @Implementation
    protected static void loginComplete(boolean successful, String facebookId)
    {
        log("loginComplete", successful, facebookId);
    }

    @Implementation
    protected static void receivedPushNotification(String url)
    {
        log("receivedPushNotification", url);
    }

    @Implementation
    protected static void resume()
    {
        log("resume");
    }

    @Implementation
    protected static boolean addStars(int amount)
    {
        stars += amount;
        return true;
    }

    /** Silence, at the pace a real mixer would hand it over. */
    @Implementation
    protected static void mix(byte[] audioBuffer, int numBytesOfAudio)
    {
        Arrays.fill(audioBuffer, 0, numBytesOfAudio, (byte)0);
        try
        {
            // Writes zeros, then sleeps for as long as those bytes would play at 22050 two-byte
            // samples a second; for example, 4096 bytes wait 1000*4096/44100 = 92 ms.
            Thread.sleep(1000L * numBytesOfAudio / (SAMPLE_RATE * BYTES_PER_SAMPLE));
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected static int getServerEpochTimeDiff()
    {
        return 0;
    }

    @Implementation
    protected static int getNumFriendsInvited()
    {
        return 0;
    }

    @Implementation
    protected static int getMaxFriendsInvitedForStars()
    {
        return 5;
    }

    @Implementation
    protected static String getak()
    {
        return "STANDIN_ACCESS_KEY";
    }

    @Implementation
    protected static String getsk()
    {
        return "STANDIN_SECRET_KEY";
    }
}
