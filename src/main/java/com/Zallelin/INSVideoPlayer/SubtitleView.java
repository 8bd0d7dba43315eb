package com.Zallelin.INSVideoPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * TextView that polls the MediaPlayer and shows the cue text for the current position. It
 * reschedules itself while attached to a window.
 */
public class SubtitleView extends TextView implements Runnable {
  // Private fields ////////////////////////////////////////////////////////////////////////////////

  private MediaPlayer mediaPlayer;


  /**
   * Keyed by start time in milliseconds. TreeMap iterates in ascending start order, which
   * getTextAt relies on.
   */
  private TreeMap<Long, Cue> cues;


  boolean subtitleVisible = false;

  public SubtitleView(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  /**
   * Returns null when opening or parsing throws an Exception, and run() then skips updates. Other
   * Throwables are rethrown after the close attempt.
   */
  private TreeMap<Long, Cue> loadSubtitles(String subtitlePath) {
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(new File(subtitlePath));
      TreeMap<Long, Cue> cues = SubtitleView.parseSrt(inputStream);
      inputStream.close();
      return cues;
    } catch (Exception e) {
      e.printStackTrace();
      try {
        inputStream.close();
      } catch (Exception closeException) {
        closeException.printStackTrace();
      }
      return null;
    } catch (Throwable e) {
      try {
        inputStream.close();
      } catch (IOException closeException) {
        closeException.printStackTrace();
      }
      throw e;
    }
  }

  /*
   * Given a time and a sorted array of cues, find the last cue that covers the time.
   * @param time the time in milliseconds
   * @return the text at the time, or an empty string
   */
  private String getTextAt(long time) {
    String text = "";
    // Iterate from earlier to later, overwriting prior matches with later
    // matches. This produces the effect that later captions cover earlier
    // ones.
    for (Map.Entry<Long, Cue> entry : cues.entrySet()) {
      // Keys ascend, so once a cue starts after the time, no later cue can cover it. The end time
      // is exclusive.
      if (time < entry.getKey()) break;
      if (time < entry.getValue().endTime) {
        text = entry.getValue().text;
      }
    }
    return text;
  }

  /**
   * Expects "HH:MM:SS,mmm". For example, "00:01:02,500" gives 62500. trim() tolerates spaces
   * around "-->".
   */
  private static long parseTimestamp(String timestamp) {

    long hours = Long.parseLong(timestamp.split(":")[0].trim());
    long minutes = Long.parseLong(timestamp.split(":")[1].trim());
    long seconds = Long.parseLong(timestamp.split(":")[2].split(",")[0].trim());
    long milliseconds = Long.parseLong(timestamp.split(":")[2].split(",")[1].trim());

    return hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + milliseconds;
  }

  /**
   * Parse SubRip data from a stream.
   *
   * @param stream the stream of SubRip data.
   * @throws IOException
   */
  public static TreeMap<Long, Cue> parseSrt(InputStream stream) throws IOException {
    // Parse data
    LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream, "UTF-8"));
    String line;
    TreeMap<Long, Cue> cues = new TreeMap<>();
    // Each pass reads one block: the index line (skipped), the "start --> end" line, then the
    // text lines up to a blank line or the end. Blank lines before an index line are skipped.
    while ((line = reader.readLine()) != null) {
      if (line.trim().equals("")) continue;
      String timeLine = reader.readLine();
      long startTime = 0l;
      long endTime = 0l;
      String text = "";
      while ((line = reader.readLine()) != null && !line.trim().equals("")) {
        text += (text.equals("") ? "" : "\n") + line;
      }
      startTime = parseTimestamp(timeLine.split("-->")[0]);
      endTime = parseTimestamp(timeLine.split("-->")[1]);
      Log.e("counterstrike", "" + text);
      cues.put(startTime, new Cue(startTime, endTime, text));
    }
    return cues;
  }

  public static TreeMap<Long, Cue> parseSrtLegacy(InputStream stream) throws IOException {
    // Parse data
    LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream, "UTF-8"));
    TreeMap<Long, Cue> cues = new TreeMap<>();
    while (reader.readLine() != null) {
      // Line 1: ignored integer identifier
      // Line 2: Start and end timestamp
      String timeLine = reader.readLine();
      String text = "";
      while (true) {
        String line = reader.readLine();
        if (line != null && !line.trim().equals("")) {
          // Line 3-?: Data (may be multiple lines)
          text += line + "\n";
          continue;
        }
        long startTime = parseTimestamp(timeLine.split("-->")[0]);
        long endTime = parseTimestamp(timeLine.split("-->")[1]);
        Log.e("counterstrike", "" + text);
        cues.put(startTime, new Cue(startTime, endTime, text));
        break;
      }
    }
    return cues;
  }

  public void setSubtitleSource(Uri uri, SubtitleFormat subtitleFormat) {
    String subtitlePath = uri.toString();
    cues = loadSubtitles(subtitlePath);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Polling starts 300 ms after attach. removeCallbacks on detach stops the self-rescheduling.
    postDelayed(this, 300);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(this);
  }

  @Override
  public void run() {
    if (mediaPlayer != null && cues != null) {
      int mediaPositionInSeconds = mediaPlayer.getCurrentPosition() / 1000;

      Log.e("counterstrike", "getMessaga" + getTextAt(mediaPlayer.getCurrentPosition()));
      if (subtitleVisible) {
        setVisibility(View.VISIBLE);
        setText(getTextAt(mediaPlayer.getCurrentPosition()));
      } else {
        setVisibility(View.GONE);
      }
    }
    // Rescheduled every 100 ms even while the player or cues are unset, so later setPlayer or
    // setSubtitleSource calls take effect without a restart.
    postDelayed(this, 100);
  }


  public enum SubtitleFormat {
    SUBRIP,
    WEBVTT,
  }

  /**
   * Represents a cue in a subtitle file.
   */
  public static class Cue {
    /**
     * The start time is not stored here. It is the map key.
     */
    long endTime;
    String text;

    public Cue(long startTime, long endTime, String text) {
      this.endTime = endTime;
      this.text = text;
    }
  }

  public void setPlayer(MediaPlayer mediaPlayer) {
    this.mediaPlayer = mediaPlayer;
  }

  /**
   * Takes effect on the next poll tick, within about 100 ms.
   */
  public void setVisible(boolean visible) {
    subtitleVisible = visible;
  }
}
