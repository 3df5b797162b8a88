/*
 * Declares an empty class with no fields or methods.
 */
package com.welretia.base.master;

public class MasterManager {
}
