/*
 * Generic single-argument mapping from a T1 value to a T2 result.
 */
package com.android.diabetesmodel.relation;

public abstract class Function<T1,T2> {
     public abstract T2 get(T1 x);
}
