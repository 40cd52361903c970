/*
 * Declares no test methods, so JUnit runs nothing here.
 */
package com.android.diabetesmodel.test;

public class QuantityManagerTest {
}
