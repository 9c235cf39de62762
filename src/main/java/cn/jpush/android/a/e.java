/*
 * Broadcast receiver registered by d as its field n; it acts on the owning d's shared fields while
 * a scan is in progress. When the owner defers results (x) and all four permission checks pass, it
 * works only in phase 2. There it reschedules handler message 5 on one action, or, while r is set,
 * marks the owner on a state extra equal to 2. Otherwise, a state extra of 3 and a successful
 * startScan make it store the scan results in A, unregister itself and call the owner's d() unless
 * x is set.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.ae;

final class e extends BroadcastReceiver
{
  private static final String[] z;
  final d a;

  // Decodes the XOR-obfuscated string table
  static
  {
    // Fills z in slot order 0, 1, 2 with the same position-keyed scheme as d, using a five-value
    // cycle.
    String[] table = new String[3];
    String encoded = "";
    int stage = -1;
    String[] result = table;
    int slot = 0;
    decodeLoop: while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index;
      int state;
      if (length <= 1)
      {
        index = 0;
        state = 0;
      }
      else
      {
        index = 0;
        state = 1;
      }
      while (true)
      {
        if (state == 0)
        {
          int pos = index;
          char[] buffer = chars;
          while (true)
          {
            char ch = buffer[index];
            int key;
            switch (pos % 5)
            {
              case 0:
                key = 2;
                break;
              case 1:
                key = 55;
                break;
              case 2:
                key = 5;
                break;
              case 3:
                key = 36;
                break;
              default:
                key = 51;
                break;
            }
            buffer[index] = (char) (key ^ ch);
            index = pos + 1;
            if (length != 0)
            {
              break;
            }
            buffer = chars;
            pos = index;
            index = length;
          }
          state = 1;
          continue;
        }
        if (length <= index)
        {
          String decoded = new String(chars).intern();
          switch (stage)
          {
            case 0:
              table[slot] = decoded;
              encoded = "";
              slot = 2;
              table = result;
              stage = 1;
              continue decodeLoop;
            case 1:
              table[slot] = decoded;
              z = result;
              break decodeLoop;
            default:
              table[slot] = decoded;
              encoded = "";
              slot = 1;
              table = result;
              stage = 0;
              continue decodeLoop;
          }
        }
        state = 0;
      }
    }
  }

  private e(d owner)
  {
    super();
    a = owner;
  }

  /**
   * The byte argument only tells this constructor apart from the private one; d builds the
   * receiver as new e(this, (byte) 0).
   */
  e(d owner, byte ignored)
  {
    this(owner);
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (a.x && d.access$6600(a, a.j))
    {
      if (a.p == 2)
      {
        String action = intent.getAction();
        if (e.z[2].equals(action))
        {
          // Any pending message 5 is dropped first so only one stays queued.
          a.l.removeMessages(5);
          // If more than 4000 ms have passed since o, message 5 is delayed by a further 4000 ms;
          // otherwise it is sent at once. For example, o 6000 ms ago gives a 4000 ms delay, and o
          // 1000 ms ago sends immediately.
          if (System.currentTimeMillis() - a.o > 4000L)
          {
            a.l.sendEmptyMessageDelayed(5, 4000L);
          }
          else
          {
            a.l.sendEmptyMessage(5);
          }
        }
        else if (a.r)
        {
          // getIntExtra defaults to 4 when the extra is absent, so only an explicit 2 matches.
          if (e.z[0].equals(action) && intent.getIntExtra(e.z[1], 4) == 2)
          {
            a.d = true;
            d.access$6700(a, false);
            ae.b();
          }
        }
      }
    }
    else if (intent.getIntExtra(e.z[1], 4) == 3)
    {
      WifiManager manager = a.s.b();
      if (manager != null && manager.startScan())
      {
        try
        {
          a.A = a.s.c();
          // The receiver unregisters itself once results are stored, so it sees no further
          // broadcasts; calling it again would throw and end in the catch.
          a.j.unregisterReceiver(a.n);
          if (!a.x)
          {
            a.d();
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
  }
}
