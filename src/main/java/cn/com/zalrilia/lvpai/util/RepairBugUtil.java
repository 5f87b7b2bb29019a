/*
 * Declares a class with no fields or methods.
 */
package cn.com.zalrilia.lvpai.util;

public class RepairBugUtil {
}
