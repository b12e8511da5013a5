package com.welvevo.naviafleet.fragment

import java.util.Random

// Random value between start and endInclusive, both included
fun ClosedRange<Int>.random() = Random().nextInt(endInclusive - start + 1) + start
