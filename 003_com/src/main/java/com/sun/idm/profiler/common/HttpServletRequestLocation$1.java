package com.sun.idm.profiler.common;

// Empty holder class with no members.
class HttpServletRequestLocation$1 {
}
