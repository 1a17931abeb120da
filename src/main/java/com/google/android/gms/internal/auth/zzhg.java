/*
 * Reads and writes double, float and boolean values at a raw offset j inside an object, using the
 * Unsafe that the zzhi base keeps in zza. Floating values are stored as their long or int bit
 * patterns. Boolean access is handed to zzhj, and the zzhj.zza flag picks which of two routines
 * runs.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhg extends zzhi {
    zzhg(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double zza(Object obj, long j) {
        // The 64-bit word is reinterpreted without numeric conversion, so stored bits
        // 0x3FF0000000000000 come back as 1.0.
        return Double.longBitsToDouble(this.zza.getLong(obj, j));
    }

    @Override
    public final float zzb(Object obj, long j) {
        return Float.intBitsToFloat(this.zza.getInt(obj, j));
    }

    @Override
    public final void zzc(Object obj, long j, boolean z) {
        if (zzhj.zza) {
            zzhj.access$12700(obj, j, z);
        } else {
            zzhj.access$16400(obj, j, z);
        }
    }

    @Override
    public final void zzd(Object obj, long j, double d) {
        long doubleToLongBits = Double.doubleToLongBits(d);
        this.zza.putLong(obj, j, doubleToLongBits);
    }

    @Override
    public final void zze(Object obj, long j, float f) {
        int floatToIntBits = Float.floatToIntBits(f);
        this.zza.putInt(obj, j, floatToIntBits);
    }

    @Override
    public final boolean zzf(Object obj, long j) {
        if (zzhj.zza) {
            return zzhj.zzq(obj, j);
        }
        return zzhj.zzr(obj, j);
    }
}
