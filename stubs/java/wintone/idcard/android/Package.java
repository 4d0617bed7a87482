/*
 * Stand-in for the ID-card reader SDK's Package class, which no registry serves; the stand-in
 * IDCardAPI does not read it.
 */
package wintone.idcard.android;

public class Package {
}
