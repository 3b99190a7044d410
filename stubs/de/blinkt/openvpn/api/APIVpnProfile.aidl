package de.blinkt.openvpn.api;

parcelable APIVpnProfile;
