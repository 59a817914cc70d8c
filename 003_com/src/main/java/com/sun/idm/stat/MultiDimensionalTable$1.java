package com.sun.idm.stat;

/*package*/ /*synthetic*/class MultiDimensionalTable$1 {}
