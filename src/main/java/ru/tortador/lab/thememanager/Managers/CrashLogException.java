/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package ru.tortador.lab.thememanager.Managers;

public class CrashLogException extends Exception {

    public CrashLogException(String message){
        super(message);
    }

}
