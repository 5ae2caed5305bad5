package com.example.jhuishou.interfaces;

/**
 * Single-method callback named startQr that receives a type string.
 */
public interface startQrListener {
    void startQr(String type);
}
