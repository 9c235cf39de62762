/*
 * Abstract collector that gathers Wi-Fi scan results, a cell-side JSONArray and a location string
 * from its helper objects, each only when the permission checks on the B table entries pass. f()
 * does one collection pass, stores results in v, A and z, and then calls the subclass hook d()
 * unless q is set. g() rearms f() for another pass. e() runs the scan phase: it moves p from 1 to
 * 2 and posts messages 1 and 5 to handler l. The receiver n (class e) reads and writes the same
 * package fields (x, p, o, r, A, d, m) while that phase is running.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.util.ae;

import java.util.Date;

import org.json.JSONArray;

public abstract class d
{
  private static final String[] B;
  public static int b_3;
  public static boolean c;
  static boolean f;
  JSONArray A;
  protected boolean d;
  int g;
  int[] k;
  f l;
  boolean m;
  long o;
  int p;
  boolean r;
  private int t;
  private JSONArray v;
  private boolean w;
  private String z;
  private boolean e = false;
  private boolean q = false;
  private final Date u = new Date();
  boolean x = false;
  private boolean y = false;
  final BroadcastReceiver n = new e(this, (byte) 0);
  Context j;
  b h;
  j s;
  private g i;
  public String a;

  // Decodes the XOR-obfuscated string table
  static
  {
    // Slots fill in order 0 to 4: stage -1 writes slot 0, and stages 0 to 3 write slots 1 to 4.
    // After stage 3 the table is published as B and the static flags are set.
    String[] table = new String[5];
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
            // The key for each character comes from its position modulo 5, over a cycle of five
            // values; position 7, for example, gives 7 % 5 = 2 and key 64.
            switch (pos % 5)
            {
              case 0:
                key = 119;
                break;
              case 1:
                key = 38;
                break;
              case 2:
                key = 64;
                break;
              case 3:
                key = 7;
                break;
              default:
                key = 109;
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
              encoded = "";
              slot = 3;
              table = result;
              stage = 2;
              continue decodeLoop;
            case 2:
              table[slot] = decoded;
              slot = 4;
              table = result;
              encoded = "";
              stage = 3;
              continue decodeLoop;
            case 3:
              table[slot] = decoded;
              B = result;
              b_3 = 15000;
              c = true;
              // With f false, access$6500 shows no toast.
              f = false;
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

  private d(Context context)
  {
    j = context.getApplicationContext();
    h = new b(context);
    s = new j(context);
    i = new g(context);
  }

  /**
   * A null or empty name falls back to B[4], so a is never left null by this path.
   */
  private d(Context context, String name)
  {
    this(context);
    if (name != null && !"".equals(name))
    {
      this.a = name;
    }
    else
    {
      this.a = B[4];
    }
  }

  /**
   * deferResult goes into x; e.onReceive reads x to decide whether it may call d() itself.
   */
  private d(Context context, String name, boolean deferResult)
  {
    this(context, name);
    this.x = deferResult;
  }

  /**
   * waitForWifi goes into e, which decides in e() whether to wait for Wi-Fi to come on before
   * posting message 5.
   */
  public d(Context context, String name, boolean deferResult, boolean waitForWifi)
  {
    this(context, name, deferResult);
    e = waitForWifi;
  }

  static int access$4300(d locator, int value)
  {
    // The value argument is ignored; p is always set to 3 and 3 is returned.
    locator.p = 3;
    return 3;
  }

  static void access$6500(d locator, Object message)
  {
    // The message is shown only while f is true, and the static initializer sets f to false.
    if (f)
    {
      message.toString();
      ae.b();
      String text = String.valueOf(message);
      Toast.makeText(locator.j, text, Toast.LENGTH_SHORT).show();
    }
  }

  private static boolean a(Context context)
  {
    // True only when all four permission checks on B[0] to B[3] pass; the first failing check
    // stops evaluation.
    return cn.jpush.android.util.b.c(context, B[1]) && cn.jpush.android.util.b.c(context, B[0])
        && cn.jpush.android.util.b.c(context, B[2]) && cn.jpush.android.util.b.c(context, B[3]);
  }

  static boolean access$6600(d locator, Context context)
  {
    return a(context);
  }

  static boolean access$6700(d locator, boolean value)
  {
    // The value argument is ignored; m is always cleared.
    locator.m = false;
    return false;
  }

  public final String a()
  {
    String str = i.d();
    return str == null ? "" : str;
  }

  public final void a(JSONArray results)
  {
    this.v = results;
  }

  public final JSONArray b()
  {
    // Returns null when the B[1] check fails. Otherwise it returns h.b() when h.e() holds, or else
    // the v cached by f() or a(JSONArray).
    return !cn.jpush.android.util.b.c(j, B[1]) ? null : h.e() ? h.b() : v;
  }

  public final void b(JSONArray array)
  {
    A = array;
  }

  public final JSONArray c()
  {
    return A != null ? A : null;
  }

  public abstract void d();

  public final void e()
  {
    // Only acts in phase 1, so repeated calls after the first do nothing until p is reset
    // elsewhere.
    if (p == 1)
    {
      CellLocation.requestLocationUpdate();
      p = 2;
      l.sendEmptyMessage(1);
      if (s.b().isWifiEnabled())
      {
        s.b().startScan();
        r = false;
      }
      else if (!e)
      {
        // Wi-Fi is off and the caller is not waiting for it, so message 5 is posted at once.
        l.sendEmptyMessageDelayed(5, 0L);
      }
      else
      {
        // o is the start time that e.onReceive compares against its 4000 ms window.
        o = System.currentTimeMillis();
        if (!c)
        {
          l.sendEmptyMessageDelayed(5, 8000L);
        }
        else
        {
          // With c true, no 8-second fallback is posted; r instead lets the receiver react to
          // Wi-Fi state broadcasts.
          r = true;
        }
      }
    }
  }

  public final void f()
  {
    // y makes the pass run once; g() must clear it before f() does anything again.
    if (!y)
    {
      y = true;
      e = false;
      // x and e are cleared first, so the check at the end calls d() whenever q is false.
      x = false;
      if (cn.jpush.android.util.b.c(j, B[1]))
      {
        v = h.c();
      }
      else
      {
        ae.d();
        v = null;
      }
      if (!cn.jpush.android.util.b.c(j, B[0]))
      {
        ae.d();
        A = null;
      }
      else if (!a(j) && !cn.jpush.android.util.b.w(j))
      {
        A = null;
      }
      else
      {
        w = s.a();
        if (!w)
        {
          A = null;
        }
        else
        {
          A = s.c();
        }
      }
      if (!cn.jpush.android.util.b.c(j, B[3]))
      {
        ae.d();
        z = "";
      }
      else if (i.a())
      {
        i.b();
        // z and t change only when i has a value no older than 30000 ms. A value recorded 25 s ago
        // is taken; one recorded 31 s ago leaves z as it was.
        if ("" != i.d() && i.d() != null && System.currentTimeMillis() - i.e() < 30000L)
        {
          t = 0;
          z = i.d();
        }
      }
      else
      {
        z = "";
      }
      if (!q && !x)
      {
        d();
      }
    }
  }

  public final void g()
  {
    // Rearms f() and, when B[3] passes and i.a() holds, calls i.c().
    y = false;
    if (cn.jpush.android.util.b.c(j, B[3]) && i.a())
    {
      i.c();
    }
  }
}
