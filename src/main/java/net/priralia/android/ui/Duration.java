/*
 * Formats a millisecond count as readable text. toMapString gives a compact form such as
 * "1d:1h:1m" and falls back to toString below one minute. toString gives a spelled-out form whose
 * detail grows as the duration shrinks, down to thousandths of a second. Both split the count into
 * days, hours, minutes, seconds and tenths by integer division and remainder.
 */
package net.priralia.android.ui;

public class Duration {
  private long mMillis = 0;
  
  public Duration(long millis) {
    mMillis = millis;
  }
  
  public String toMapString() {
    int tenths = (int)(mMillis / 100) % 10;
    int seconds = (int)(mMillis / 1000) % 60 ;
    int minutes = (int)((mMillis / (60*1000)) % 60);
    int hours   = (int)((mMillis / (60*60*1000)) % 24);
    int days = (int)(mMillis / (24*60*60*1000));
  
    // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, which gives "1d:1h:1m". Above 50 days,
    // only the day count is shown.
    if (days > 50)
      return days + " days";
    else if (days > 0)
      return days + "d:" + hours + "h:" + minutes + "m";
    else if (hours > 0)
      return hours + "h:" + minutes + "m:" + String.format("%02d", seconds) + "s";
    else if (minutes > 0)
      return minutes + "m:" + String.format("%02d", seconds) + "s";
    else
      return toString();
  }
  
  public String toString() {
    int tenths = (int)(mMillis / 100) % 10;
    int seconds = (int)(mMillis / 1000) % 60 ;
    int minutes = (int)((mMillis / (60*1000)) % 60);
    int hours   = (int)((mMillis / (60*60*1000)) % 24);
    int days = (int)(mMillis / (24*60*60*1000));
    
    StringBuffer sbuf = new StringBuffer();
    if (days != 0) {
      sbuf.append(days + " days, ");
      sbuf.append(hours + " hr, ");
      sbuf.append(minutes + " min, ");
      sbuf.append(seconds + " sec");
    }
    else if (hours != 0) {
      sbuf.append(hours + " hr, ");
      sbuf.append(minutes + " min, ");
      sbuf.append(seconds + " sec");
    }
    else if (hours != 0) {
      sbuf.append(hours + " hr, ");
      sbuf.append(minutes + " min, ");
      sbuf.append(seconds + " sec");
    }
    else if (minutes != 0) {
      sbuf.append(minutes + " min, ");
      sbuf.append(seconds + " sec");
    }
    else if (seconds != 0) {
      sbuf.append(seconds + "." + tenths + " sec");
    }
    else {
      // Under one second, the raw milliseconds are padded to three digits, so 250 gives "0.250
      // sec" and 0 gives "0.000 sec".
      sbuf.append("0." + String.format("%03d", mMillis) + " sec");
    }
    
    return sbuf.toString();
  }
}
