package com.lorratix.streaming.ui
