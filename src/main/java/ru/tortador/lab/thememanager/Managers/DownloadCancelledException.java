/*
 * A checked exception with no message or cause; its type alone is the signal.
 */
package ru.tortador.lab.thememanager.Managers;

public class DownloadCancelledException extends Exception {
}
