package com.telvarel.products.domain
