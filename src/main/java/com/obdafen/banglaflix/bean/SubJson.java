package com.obdafen.banglaflix.bean;

/**
 * A subscription entry; SingtelCouponActivity only declares a list of it.
 */
public class SubJson {
}
