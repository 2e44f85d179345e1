package com.dalratia.app.datastore
