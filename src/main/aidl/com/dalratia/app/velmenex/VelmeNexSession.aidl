package com.dalratia.app.velmenex;

parcelable VelmeNexSession;
