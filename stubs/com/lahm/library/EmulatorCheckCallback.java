/*
 * Replacement for the emulator check library, which the package registries here do not serve.
 */
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
