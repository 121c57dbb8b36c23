package com.telvarel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream whose skip keeps calling the wrapped stream until n bytes are skipped or a call skips
 * none.
 */
class PatchInputStream2 extends FilterInputStream
{

   public PatchInputStream2(InputStream in)
   {
      super(in);
   }

   // saute n octets, en répétant tant que le flux en saute
   @Override
   public long skip(long n) throws IOException
   {
      long m = 0L;
      while (m < n)
      {
         long _m = in.skip(n - m);
         // Zero bytes skipped ends the loop, so a stream at its end returns fewer than n instead
         // of looping forever.
         if (_m == 0L)
            break;
         m += _m;
      }
      return m;
   }


}
