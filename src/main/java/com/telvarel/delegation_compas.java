package com.telvarel;

//interface pour gérer le compas
public interface delegation_compas  { 
}
