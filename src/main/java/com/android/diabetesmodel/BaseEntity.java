/*
 * An abstract base class with no members, which only gives a common supertype.
 */
package com.android.diabetesmodel;

abstract public class BaseEntity
{
}
