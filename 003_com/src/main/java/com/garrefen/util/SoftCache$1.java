package com.garrefen.util;
