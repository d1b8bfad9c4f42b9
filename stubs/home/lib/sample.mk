relink:
	true
