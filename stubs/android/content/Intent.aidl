package android.content;

// the framework parcelable, declared for the OpenVPN API stand-in
parcelable Intent;
