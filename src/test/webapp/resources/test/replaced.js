var replaced = true;
