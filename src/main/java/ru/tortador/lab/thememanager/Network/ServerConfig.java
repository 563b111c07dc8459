package ru.tortador.lab.thememanager.Network;

public class ServerConfig {
    public static String baseUrl = "http://mirror-a.example/";
}
