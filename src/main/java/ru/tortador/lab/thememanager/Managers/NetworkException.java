/*
 * Checked exception that carries only a message string; it adds no fields.
 */
package ru.tortador.lab.thememanager.Managers;

public class NetworkException extends Exception {

    public NetworkException(String message){
        super(message);
    }

}
