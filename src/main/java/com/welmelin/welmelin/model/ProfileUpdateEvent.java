/*
 * Payload of five public profile strings, each null until assigned.
 */
package com.welmelin.welmelin.model;

public class ProfileUpdateEvent {
    public String userLogo;
    public String userName;
    public String userId;
    public String userSignature;
    public String userLocation;
}
