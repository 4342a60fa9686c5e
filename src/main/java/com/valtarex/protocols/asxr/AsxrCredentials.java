package com.valtarex.protocols.asxr;

/**
 * Credentials handed out by an AsxrCredentialFactory.
 */
public interface AsxrCredentials
{
}
