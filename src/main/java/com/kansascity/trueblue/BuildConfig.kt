/*
 * Compile-time constants for the app: a debug flag, the application id, and a PEM certificate kept
 * as text.
 */
package com.kansascity.trueblue

// Hand-written stand-in for the BuildConfig class the Android build generates (debug build type);
// objectsCertificate is a self-signed stand-in certificate for the config host.
object BuildConfig {
    /**
     * Because DEBUG is const, it is inlined where it is read, so checks on it are fixed when the
     * calling code is compiled.
     */
    const val DEBUG: Boolean = true
    /**
     * The same string as this object's package.
     */
    const val APPLICATION_ID: String = "com.kansascity.trueblue"
    /**
     * A raw triple-quoted string keeps the BEGIN and END lines and the line breaks verbatim, as
     * PEM parsing needs. The continuation lines start at column zero, so no indentation ends up in
     * the text.
     */
    const val objectsCertificate: String = """-----BEGIN CERTIFICATE-----
MIIDHTCCAgWgAwIBAgIUR92pb+1TwTY5tXjii+W7E17u05AwDQYJKoZIhvcNAQEL
BQAwHjEcMBoGA1UEAwwTYXBpLm5ld3NhcHAuZXhhbXBsZTAeFw0yNjEyMTgyMzMy
MzNaFw0zNjEyMTUyMzMyMzNaMB4xHDAaBgNVBAMME2FwaS5uZXdzYXBwLmV4YW1w
bGUwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDFOhRQWdrZpc+9lPJR
r0n6soPb2pwl6jgIrEN2Ly90PI8L5b/n/XaM/ihG8WfBEmdsNkc0ELuImK23M2ov
ZpoNlfoOJvioIDEspACQngRHcarLmBkgxeNYCTeBc4tM8HWbyME0t/I/ElCfh2qW
RVEYS2JJI5+q3AX6i7SVZiW6zj6jf4dp4tdqdqX5C3lCOBooWUANmuUVX0VMjUf5
OZIEudy3CQadDuuKOuZVgpQZNUT5BuKRgZP6fC21gQbPN3z+dYKWy6gZIUoKVur7
tS+V0BkXpgfGxQBHrh+9uOVEwe7mn9JYoXuQydLVLco4soiYMrw5YG0PM21m32V8
5l+BAgMBAAGjUzBRMB0GA1UdDgQWBBS0z+4SLpo3ppgOqBl8tWp7uT1hIDAfBgNV
HSMEGDAWgBS0z+4SLpo3ppgOqBl8tWp7uT1hIDAPBgNVHRMBAf8EBTADAQH/MA0G
CSqGSIb3DQEBCwUAA4IBAQA4FbgBMkKFRWQBbWmrNvMfRIZTEhHY0B0jXlNVj0QG
mfM5OCawQofd5EckTN+90qE8ch8Eibph5ka0KBqwX1yuEsqyM2C7M9AQpGUr+dYx
WsL3vlalh2kTyPkzJJypQSB0871/Tg8iZ/PtVI7ktmpbalLjaq2gTgs7V9JzhotT
KADy+ixT/pE5Q+NZZT+gsbfIoM2OIU8LBwieoCqs2boWwVziDKJh2PUb0exr3Ri7
iYkXuL1UXzybe8Or78VzOlh52SkskLeFtXvYd8WUubYkrXUu1lWgDnUMVHke1tj7
hB68Lt+enykJd5DrZ8o286Fqf3kMn4LFWH0PtNylZbJ1
-----END CERTIFICATE-----"""
}
