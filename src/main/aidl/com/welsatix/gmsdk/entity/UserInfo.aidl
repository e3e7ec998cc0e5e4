package com.welsatix.gmsdk.entity;

parcelable UserInfo;
