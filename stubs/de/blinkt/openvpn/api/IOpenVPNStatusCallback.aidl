package de.blinkt.openvpn.api;

// Stand-in for OpenVPN for Android's status callback: the app reports each state change of a profile
oneway interface IOpenVPNStatusCallback {
    void newStatus(String uuid, String state, String message, String level);
}
