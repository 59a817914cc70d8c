package com.sun.idm.logging;

/* synthetic class */ class AsynchronousPublisher$1
{
}
