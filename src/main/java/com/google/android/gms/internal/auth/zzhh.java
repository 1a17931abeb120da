/*
 * Works the same way as zzhg. Double and float fields at offset j are moved through the base
 * Unsafe as raw long or int bits. Boolean reads and writes go to one of two zzhj routines, chosen
 * by the zzhj.zza flag.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhh extends zzhi {
    zzhh(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double zza(Object obj, long j) {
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
        // Storing the raw bits with putLong matches the getLong in zza, so a double written here
        // reads back bit for bit.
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
