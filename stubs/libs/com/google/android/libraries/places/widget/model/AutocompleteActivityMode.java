// Stand-in for the Places SDK's autocomplete display mode (the Places service is not served); the stand-in screen is
// always full screen.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
