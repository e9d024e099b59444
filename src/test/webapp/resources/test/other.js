var other = true;
