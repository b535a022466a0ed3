package com.ixvabex.library.app;

class Placeholder {
}
