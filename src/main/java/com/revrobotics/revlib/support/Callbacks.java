/*
 * Declares the JNA callback signatures native code invokes for CAN frame writes, frame reads and
 * clock queries; the in, out and inout markers show which arguments the Java side fills. Each
 * interface has one invoke method, the form JNA uses to map a function pointer.
 */
package com.revrobotics.revlib.support;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

public abstract class Callbacks {
  public interface WriteFrame extends Callback {
    void invoke(
        /* in */ int messageId,
        /* in */ Pointer data,
        /* in */ byte dataSize,
        /* in */ int periodMs,
        /* in */ byte isRtr,
        /* out */ IntByReference status);
  }

  public interface ReadFrameLatest extends Callback {
    void invoke(
      /* inout */ IntByReference messageId,
      /* in */ int messageMask,
      /* out */ Pointer data,
      /* out */ ByteByReference dataSize,
      /* out */ LongByReference timestamp,
      /* out */ IntByReference status
      );
  }

  /**
   * Same arguments as ReadFrameLatest plus a timeout in milliseconds, placed just before status.
   */
  public interface ReadFrameTimeout extends Callback {
    void invoke(
      /* inout */ IntByReference messageId,
      /* in */ int messageMask,
      /* out */ Pointer data,
      /* out */ ByteByReference dataSize,
      /* out */ LongByReference timestamp,
      /* in */ int timeout,
      /* out */ IntByReference status
      );
  }

  /**
   * Takes the id by value, so the matched id cannot be returned to the caller.
   */
  public interface ReadFrameNew extends Callback {
    void invoke(
      /* in */ int messageId,
      /* out */ Pointer data,
      /* out */ ByteByReference dataSize,
      /* out */ LongByReference timestamp,
      /* out */ IntByReference status
      );
  }

  public interface GetCurrentTime extends Callback {
    long invoke();
  }

  public interface GetCanTime extends Callback {
    int invoke();
  }
}
